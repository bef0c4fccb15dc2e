/*
 * Holds three strings, Result, Error and Exception, each with a plain getter and setter that do no
 * checks, so any of them may be null.
 */
package com.rallazo.messages;

public class PTMJsonWSResponse {
    private String Result;
    private String Error;
    private String Exception;

    public String getResult()
    {
        return Result;
    }
    public void setResult( String _result )
    {
        Result = _result;
    }
    public String getError()
    {
        return Error;
    }
    public void setError( String _error )
    {
        Error = _error;
    }
    public String getException() { return Exception; }
    public void setException( String _exception ) { Exception = _exception; }
}
