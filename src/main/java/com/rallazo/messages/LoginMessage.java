package com.rallazo.messages;

/**
 * Body of the portal's Login request. Field names start with capitals, as in PTMJsonWSResponse.
 */
public class LoginMessage {
    private String Username;
    private String Password;
    private String Locale;

    public void setUsername( String _username )
    {
        Username = _username;
    }
    public void setPassword( String _password )
    {
        Password = _password;
    }
    public String getLocale()
    {
        return Locale;
    }
    public void setLocale( String _locale )
    {
        Locale = _locale;
    }
}
