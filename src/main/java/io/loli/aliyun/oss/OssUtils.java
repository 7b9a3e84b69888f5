/*
 * Caches one OSSClient per distinct endpoint, key and secret, so repeated calls return the same
 * client. The map is static and only reached through the synchronized getClient, so concurrent
 * callers never create two clients for one combination.
 */
package io.loli.aliyun.oss;

import com.aliyun.openservices.oss.OSSClient;

import java.util.HashMap;
import java.util.Map;

public class OssUtils {
	private static Map<String,OSSClient> clients=new HashMap<String, OSSClient>();
	public synchronized static OSSClient getClient(String endpoint,String key,String secret){
		// The cache key is the three strings joined with no separator.
		String id=endpoint+key+secret;
		if(checkExists(id)){
			return clients.get(id);
		}
		OSSClient client=new OSSClient(endpoint, key,secret);
		clients.put(id, client);
		return client;
	}
	private static boolean checkExists(String id){
		if(clients.containsKey(id)){
			return true;
		}
		return false;
	}
}
