/*
 * Holds an image's path and display fields; setting the path also derives fileSuffix.
 */
package app.image;

/**
 * 图路径信息类
 */
public class ImagePathInfo {

	private String path;

	public int position;

	public String displayName;// 以下是图片的一些属性

	public String fileSuffix;

	/**
	 * fileSuffix becomes the text from the last slash on, slash included: "/a/b.jpg" gives
	 * "/b.jpg".
	 */
	public void setPath(String path) {
		this.path = path;

		int index = path.lastIndexOf("/");

		if (index != -1) {
			fileSuffix = this.path.substring(index);
		}
	}

	public String getPath() {
		return path;
	}
}
