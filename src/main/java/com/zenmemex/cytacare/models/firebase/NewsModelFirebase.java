/*
 * Holds one raw news record; its four date fields stay as unparsed strings.
 */
package com.zenmemex.cytacare.models.firebase;

/**
 * News model for Firebase
 *
 */
public class NewsModelFirebase {
    public long id;
    public String language;
    public String type;
    public String title;
    public String body;
    public String valid_from;
    public String valid_to;
    public String created_at;
    public String updated_at;
}
