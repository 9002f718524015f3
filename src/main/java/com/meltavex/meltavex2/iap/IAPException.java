package com.meltavex.meltavex2.iap;

public class IAPException extends Exception{

    public IAPException(){
        super("inAppException");
    }

    public IAPException(String message){
        super(message);
    }
}
