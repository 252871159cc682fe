/*
 * Plain holder for a single disclaimer text field, with no logic.
 */
package com.priveren.letstalk.model;

public class Disclaimer {
    public String disclaimer;
}
