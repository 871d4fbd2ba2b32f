/*
 * Integer status codes describing how the server handled a request.
 */
package cc.jalrozo.thething.app.common.constants;

/**
 * 状态码
 */
public class StatusCode {

	/**
	 * 客户端请求合法，服务器处理成功
	 */
	public static final int SC_OK = 200;

	/**
	 * 服务器发生未知内部异常
	 */
	public static final int SC_ERROR = 500;
	
	/**
	 * 令牌已过期
	 */
	public static final int SC_TOKEN_EXPIRED = 812;
	
	/**
	 * Kept apart from 812, so the two token cases differ by value.
	 */
	public static final int SC_TOKEN_NOT_EXISTS = 814;
}
