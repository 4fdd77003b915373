package com.fenrario.worldnews.utility;

/**
 * Base URL ends at "source=", so callers append the source id directly.
 */
public class Constants {
    public static final String GET_NEWS = "https://newsapi.org/v1/articles?source=";
    public static final String API_KEY = "YOUR_NEWSAPI_KEY";
    /** Key of the news server setting, which holds an address in the form of GET_NEWS. */
    public static final String PREF_NEWS_SERVER = "news_server";
}
