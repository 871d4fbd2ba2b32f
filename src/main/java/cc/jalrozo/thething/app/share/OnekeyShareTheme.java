/*
 * Lists the two visual themes a share panel can use.
 */
package cc.jalrozo.thething.app.share;

public enum OnekeyShareTheme {
	CLASSIC, // 经典的白色背景
	SKYBLUE  // 蓝色背景
}
