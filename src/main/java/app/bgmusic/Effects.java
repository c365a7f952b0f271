package app.bgmusic;

import org.json.JSONObject;

/** Room effect messages. */
public final class Effects {
    private Effects() {
    }

    /**
     * A special effect message of the room (server message type 4): how many effects to play, at
     * which level, and the ratio they are drawn at.
     */
    public static class SpecialEffect {
        public static final Factory FACTORY = new Factory();

        private int count;
        private int level;
        private double ratio;

        public int getCount() {
            return count;
        }

        public int getLevel() {
            return level;
        }

        public double getRatio() {
            return ratio;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setRatio(double ratio) {
            this.ratio = ratio;
        }

        /** Reads a SpecialEffect from the message's otherMsgContent. */
        public static final class Factory {
            private Factory() {
            }

            public SpecialEffect fromJson(JSONObject json) {
                SpecialEffect effect = new SpecialEffect();
                effect.count = json.optInt("count");
                effect.level = json.optInt("level");
                effect.ratio = json.optDouble("ratio", 0.0);
                return effect;
            }
        }
    }
}
