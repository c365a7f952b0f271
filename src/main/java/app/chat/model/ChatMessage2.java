package app.chat.model;

public class ChatMessage2 {
    private int userState;
    private boolean pushEnabled;
    private boolean shieldEnabled;
    private int count;
    private int flagE;
    private int flagF;
    private int flagG;
    private boolean flagH;

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public void setShieldEnabled(boolean shieldEnabled) {
        this.shieldEnabled = shieldEnabled;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFlagE(int flagE) {
        this.flagE = flagE;
    }

    public void setFlagF(int flagF) {
        this.flagF = flagF;
    }

    public void setFlagG(int flagG) {
        this.flagG = flagG;
    }

    public void setFlagH(boolean flagH) {
        this.flagH = flagH;
    }
}
