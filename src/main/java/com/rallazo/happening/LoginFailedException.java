/*
 * Empty checked exception; it adds nothing to what Exception provides.
 */
package com.rallazo.happening;

public class LoginFailedException extends Exception{

}
