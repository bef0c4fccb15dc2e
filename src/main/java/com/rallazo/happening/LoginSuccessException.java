/*
 * Empty checked exception with no fields or methods of its own.
 */
package com.rallazo.happening;

public class LoginSuccessException extends Exception{

}
