/*
 * Example controller under the /text prefix whose handlers transform a word taken from the path,
 * the query string or a JSON body and return the result as a one-key JSON object. greet also takes
 * the raw Request and Response to set the status and a header, and length is guarded by
 * @RequestAuth.
 */
package org.jaldevex.angela.example;

import com.alibaba.fastjson.JSONObject;

import org.jaldevex.angela.annotation.Controller;
import org.jaldevex.angela.annotation.PathVariable;
import org.jaldevex.angela.annotation.RequestAuth;
import org.jaldevex.angela.annotation.RequestBody;
import org.jaldevex.angela.annotation.RequestMapping;
import org.jaldevex.angela.annotation.RequestMethod;
import org.jaldevex.angela.annotation.RequestParam;
import org.jaldevex.angela.server.request.Request;
import org.jaldevex.angela.server.response.Response;

@Controller
@RequestMapping("/text")
public class TextController {

	@RequestMapping("/upper/{word}")
	public JSONObject upper(@PathVariable("word") String word) {
		return new JSONObject().fluentPut("upper", word.toUpperCase());
	}

	@RequestMapping("/repeat")
	public JSONObject repeat(@RequestParam("word") String word, @RequestParam("times") Integer times) {
		String repeat = "";
		// Appends word times times, so ("ab", 3) gives "ababab"; zero or a negative count gives
		// "".
		for (int i = 0; i < times; i++) {
			repeat = repeat + word;
		}
		return new JSONObject().fluentPut("repeat", repeat);
	}

	@RequestMapping(value = "/greet", method = RequestMethod.POST)
	public JSONObject greet(Request request, Response response, @RequestBody("name") String name) {
		response.setCode(201);
		response.setHeader("X-Greeted", name);
		return new JSONObject().fluentPut("greeting", request.getHeader("X-Greeting") + " " + name)
				.fluentPut("body", request.getBody());
	}

	@RequestMapping(value = "/cut", method = RequestMethod.PUT)
	public JSONObject cut(@RequestBody("word") String word, @RequestBody("length") Integer length) {
		// A length past the word is capped at its length, so ("angela", 10) gives "angela"; a
		// negative length makes substring throw.
		return new JSONObject().fluentPut("cut", word.substring(0, Math.min(length, word.length())));
	}

	@RequestMapping(value = "/strip/{word}/{char}", method = RequestMethod.DELETE)
	public JSONObject strip(@PathVariable("word") String word, @PathVariable("char") String c) {
		// Removes every occurrence of c, so ("hello", "l") gives "heo".
		return new JSONObject().fluentPut("strip", word.replace(c, ""));
	}

	@RequestAuth("admin")
	@RequestMapping("/length/{word}")
	public JSONObject length(@PathVariable("word") String word) {
		return new JSONObject().fluentPut("length", word.length());
	}
}
