/*
 * Reads a whole HTTP response entity into a string, decoding with UTF-8 when the entity declares
 * no charset.
 */
package org.jaldevex.angela.client.response;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class ResponseHelper {
	public static String entity2String(HttpEntity entity) throws ParseException, IOException {
		return EntityUtils.toString(entity, "UTF-8");
	}
}
