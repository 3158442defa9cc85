/*
 * Sends a POST with no body to url, reads the whole response body as ISO-8859-1 text and parses it
 * into a JSONObject. Errors in the request or while reading are caught and dropped, so result
 * keeps its initial value and still goes to the parser. A JSONException makes the method return
 * null.
 */
package com.selmevia.aljazeera.rest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONfunctions {
	
	public static JSONObject getJSONfromURL(String url){

		//initialize
		InputStream is = null;
		String result = "";
		JSONObject jObject = null;
		HttpClient httpclient = null;

		//http post
		try{
		httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		HttpResponse response = httpclient.execute(httppost);
		HttpEntity entity = response.getEntity();
		is = entity.getContent();
		
		}catch(Exception e){
		}

		//convert response to string
		try{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
		// readLine strips line terminators, so a newline is added back after every line, the last
		// one included.
		sb.append(line + "\n");
		}
		is.close();

		result=sb.toString();

		}catch(Exception e){
		}finally{
			// closes the connection and its stream, also when reading failed partway
			if (httpclient != null) httpclient.getConnectionManager().shutdown();
		}

		// try parse the string to a JSON object
		try{
		jObject = new JSONObject(result);
		}catch(JSONException e){
			jObject = null;
		}

		return jObject;
	}
}
