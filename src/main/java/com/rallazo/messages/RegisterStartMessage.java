package com.rallazo.messages;

/**
 * Body of the portal's RegisterUserStart request. Field names start with capitals, as in
 * PTMJsonWSResponse. The password is the md5(md5(password)) hash.
 */
public class RegisterStartMessage {
    private String Email;
    private String Password;
    private String Locale;

    public void setEmail( String _email )
    {
        Email = _email;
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
