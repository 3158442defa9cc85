/*
 * Only BASIC is defined here, unlike the library.
 */
package com.basgeekball.awesomevalidation;

/**
 * Stand-in for the AwesomeValidation library (not served by any registry): how errors show.
 * BASIC sets the error on the field itself.
 */
public enum ValidationStyle {
    BASIC
}
