/*
 * Holds translated UI strings in static state shared by every instance: the language, a
 * key-to-text map and the Context used to reach assets. A caller first constructs an instance,
 * which stores the context and empties the map. It then calls setLanguage or
 * getLanguageFromSettings, which loads that language's XML properties asset into the map for get
 * and getArray to read. setLanguageFromSettings only persists the choice and loads nothing.
 */
package org.gartalor.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class SettWords {
    public static final String ENGLISH = "en";
    public static final String SINHALA = "si";
	public static final String TAMIL = "ta";

    public static final int LANGUAGE_ENGLISH = 0;
    public static final int LANGUAGE_SINHALA = 1;    
	public static final int LANGUAGE_TAMIL = 2;

    private static final String PREFS_NAME = "LanguagePref";
    private static final String PREF_KEY = "Language";
	
    /**
     * Being static, the last setLanguage call applies app-wide; until one runs, the value is
     * Sinhala.
     */
    private static int language = LANGUAGE_SINHALA;
    private static boolean isInitSuccess = false;
    private static HashMap<String, String> text;
    static Context ctx;
    Resources res;

    private void setInitialVars(){
        
    	get("HIRU_NEWS");
    	getArray("TITLES_USER");
    }
    
    public static int getLanguage() {
    	return language;
    }
    
    /**
     * Any value outside 0 to 2 maps to English here, whereas initTexts falls back to Sinhala for
     * the same value.
     */
    public static String getLanguageString() {
    	if(language==LANGUAGE_ENGLISH)
    		return ENGLISH;
    	else if(language==LANGUAGE_SINHALA)
        		return SINHALA;
		else if(language==LANGUAGE_TAMIL)
			return TAMIL;
		else
			return ENGLISH;
    	
    }

    public SettWords(Context ctx) {
    	SettWords.ctx = ctx;
    	SettWords.text = new HashMap<String,String>(); 
        this.res = ctx.getResources();
        
        
    }

    public void setLanguage(int language) {
        SettWords.language = language;
        initTexts(SettWords.language);
        setInitialVars();
        
    }

    public void setLanguageFromSettings(int language) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PREF_KEY, language);
        editor.commit();

    }

    /**
     * With nothing saved yet, the language defaults to LANGUAGE_SINHALA.
     */
    public void getLanguageFromSettings() {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_WORLD_READABLE);
        int language = settings.getInt(PREF_KEY, SettWords.LANGUAGE_SINHALA);
        setLanguage(language);
    }


    /**
     * Needs a SettWords to have been constructed first, because it reads the static ctx and text.
     * Entries are added onto the current map without clearing it, so a key absent from the new
     * language keeps its earlier text until the constructor resets the map.
     */
    public static void initTexts(int language) {
        try {
        	String lang = SINHALA;
        	if(language == LANGUAGE_ENGLISH)
        		lang = ENGLISH;
        	else if(language == LANGUAGE_SINHALA)
        		lang = SINHALA;
			else if(language == LANGUAGE_TAMIL)
				lang = TAMIL;
            // Each language's texts live in an XML properties asset named after its code
            InputStream is = ctx.getResources().getAssets().open(lang);
            Properties prop = new Properties();
            prop.loadFromXML(is);
            Enumeration<?> e = prop.propertyNames();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                text.put(key, prop.getProperty(key));
            }
            isInitSuccess = true;
        } catch (IOException e1) {
            e1.printStackTrace();
            isInitSuccess = false;
        }
    }

    public static boolean isInitSuccess() {
        return isInitSuccess;
    }

    /**
     * Falls back to the key itself, so a missing translation displays its key.
     */
    public static String get(String name) {
        if (name !=null && text != null && text.containsKey(name)){
            return text.get(name);
        }

        return name;
    }

    public static String[] getArray(String name){
        if (text != null && text.containsKey(name)){
            return text.get(name).split(",");
        }

        // A missing key yields a one-element array whose only entry is null.
        return (new String[1]);
    }
}
