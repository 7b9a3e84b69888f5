/*
 * Checks that OssUtils.getClient reuses one client for the same endpoint, key and secret, and
 * returns another client when only the key differs.
 */
package io.loli.aliyun.oss;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class OssUtilsTest {
	@Test
	public void getClientSharesOneClientPerEndpointKeyAndSecret() {
		String endpoint = "http://127.0.0.1:1";
		assertSame(OssUtils.getClient(endpoint, "key", "secret"), OssUtils.getClient(endpoint, "key", "secret"));
		assertNotSame(OssUtils.getClient(endpoint, "key", "secret"), OssUtils.getClient(endpoint, "other", "secret"));
	}
}
