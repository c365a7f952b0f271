package app.figure;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user's figure show as the space and room replies describe it: the dressed figure's layers
 * ("fs": id, image, name) over an animated scene ("fb": id, animation, image, mode, image type).
 */
public class SpaceFigureBuilder implements Serializable {

    /** One layer of the dressed figure. */
    public static class FigureLayer implements Serializable {
        public final String id;
        public final String imageUrl;
        public final String name;

        FigureLayer(String id, String imageUrl, String name) {
            this.id = id;
            this.imageUrl = imageUrl;
            this.name = name;
        }
    }

    /** The scene behind the figure: its animation (SVGA or GIF, by mode) and still image. */
    public static class FigureScene implements Serializable {
        public final String id;
        private final String animUrl;
        private final String imageUrl;
        private final int mode;
        private final int imageType;

        FigureScene(String id, String animUrl, String imageUrl, int mode, int imageType) {
            this.id = id;
            this.animUrl = animUrl;
            this.imageUrl = imageUrl;
            this.mode = mode;
            this.imageType = imageType;
        }

        public String getAnimUrl() {
            return animUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getMode() {
            return mode;
        }

        public int getImageType() {
            return imageType;
        }
    }

    private final ArrayList<FigureLayer> layers = new ArrayList<>();
    private final ArrayList<FigureScene> scenes = new ArrayList<>();

    public void addForeground(String id, String imageUrl, String name) {
        layers.add(new FigureLayer(id, imageUrl, name));
    }

    public void addFigure(String id, String imageUrl, String name) {
        addForeground(id, imageUrl, name);
    }

    public void addFigureShow(String id, String imageUrl, String name) {
        addForeground(id, imageUrl, name);
    }

    public void addBackground(String id, String animUrl, String imageUrl, int mode, int imageType) {
        scenes.add(new FigureScene(id, animUrl, imageUrl, mode, imageType));
    }

    public void addFigureBg(String id, String animUrl, String imageUrl, int mode, int imageType) {
        addBackground(id, animUrl, imageUrl, mode, imageType);
    }

    public ArrayList<FigureLayer> getLayers() {
        return layers;
    }

    /** The scene shown behind the figure, or null when the reply had none. */
    public FigureScene getFigureInfo() {
        return scenes.isEmpty() ? null : scenes.get(0);
    }

    /** The figure's picture: its first layer's image, or the scene's still image. */
    public String getImageUrl() {
        if (!layers.isEmpty()) {
            return layers.get(0).imageUrl;
        }
        FigureScene scene = getFigureInfo();
        return scene != null ? scene.getImageUrl() : null;
    }
}
