/*
 * Checked exception that this package throws, built from a message, a cause, or neither.
 */
package io.loli.aliyun.oss;

public class OssException extends Exception {

	private static final long serialVersionUID = 8349355661158568817L;

	public OssException() {
		super();
	}

	public OssException(String message) {
		super(message);
	}

	public OssException(Throwable cause) {
		super(cause);
	}

}
