package com.obdenix.notifiers.android4instockalarm.service;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ProductWebpage {

	//Using time out time of 10 seconds.
	private static final int timeoutConnection = 10000;
	private static final int timeoutSocket = 10000;
	
	/**
	 * This method checks if the product HTML page contains an indication that it is sold out or not.
	 * @param productAddress - The actual HTTP address of the product.
	 * @param productSoldoutString - The indication that the product is sold out.
	 * @param productAddToCartString - The indication that the product can be added to the cart. 
	 * @return - Is the product sold out or not. 
	 */
	public static boolean isSoldout(String productAddress, String productSoldoutString, String productAddToCartString) throws DidNotSucceedToCheckWebpageException {
		//This object is for setting TIME OUT for when making the HTTP request.
		HttpParams httpParameters = new BasicHttpParams();
		
		//Set TIME OUT for connection
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		
		//Set TIME OUT for socket
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	
		//Create an HTTP Client
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		
		//Form an HTTP request for the product HTML page
		HttpGet req = new HttpGet(productAddress);
		
		//The actual HTML of the product HTML page
		String content;
		
		// A non-200 response is not treated as an error. Its body is still searched, and it
		// usually lacks the add-to-cart text, so it counts as sold out.
		try {
			//Execute the HTTP request
			HttpResponse resp = client.execute(req);
			
			//Get the response object
			HttpEntity ent = resp.getEntity();
			
			//Read the HTML into a String object
			content = EntityUtils.toString(ent);
			
			//Sold out if the sold out indication is present or
			//there is no "add to cart" indication.
			return (content.contains(productSoldoutString) || !(content.contains(productAddToCartString)));
			
		} catch (ClientProtocolException e) {
			// The cause is discarded, so callers only learn that the check failed.
			throw new DidNotSucceedToCheckWebpageException();
		} catch (IOException e) {
			throw new DidNotSucceedToCheckWebpageException();
		} finally {
			//Close the client's connections, as a new client is made for every check
			client.getConnectionManager().shutdown();
		}
	}
}
