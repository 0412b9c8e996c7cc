/*
 * Language code constants, one for Greek and one for English.
 */
package com.zenmemex.cytacare.models;

/**
 * Constants holder class
 *
 */
public class Constants {

    public static final String LANG_EL = "el";
    public static final String LANG_EN = "en";

}
