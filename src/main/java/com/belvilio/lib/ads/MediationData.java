/*
 * Holds an ad provider index and a space-separated keyword string. It is built directly or parsed
 * from a JSON object whose "pi" int and "kw" string are both required, so a missing key makes the
 * constructor throw JSONException.
 */
package com.belvilio.lib.ads;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MediationData{
	
	private final static String KEYWORDS = "kw";
	private final static String PROVIDER_ID = "pi";
	
	public MediationData(int providerId, String keywords){
		this.provider = providerId;
		this.keywords = keywords;
	}
	
	public MediationData(String jsonString) throws JSONException{
		JSONObject j = new JSONObject(jsonString);
		this.provider = j.getInt(PROVIDER_ID);
		this.keywords = j.getString(KEYWORDS);
	}
	
	public Set<String> getKeywords(){
		
		if(keywords == null || keywords.length() == 0){
			return null;
		}
		
		Set<String> ret = new HashSet<String>();

		// Splitting on single spaces yields empty pieces for runs of spaces. For example, "a  b"
		// gives "a", "", "b"; the empty piece is dropped, leaving {a, b}.
		String[] keywordArray = keywords.split(" ");

		for(String s : keywordArray) {
		
			s = s.trim();

			if (s.length() != 0) {
				ret.add(s);
			}
		}
		
		if(ret.size() == 0){
			return null;
		}

		return ret;
	}
	
	public int provider;
	public String keywords;
		
}
