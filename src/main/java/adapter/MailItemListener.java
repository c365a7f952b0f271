package adapter;

/** Told which part of a mail row, by the row's position, was tapped. */
public interface MailItemListener {
    void onAvatarClick(int pos);

    void onItemClick(int pos);

    void onPlayClick(int pos);

    void onReceiveClick(int pos);
}
