package com.tellazo.app.model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

public class SharedViewModel extends ViewModel {
    /**
     * One LiveData shared by every component that gets this ViewModel; setMessage uses setValue,
     * so it must be called on the main thread.
     */
    private final MutableLiveData<String> message = new MutableLiveData<String>();
    public void setMessage(String input){
        message.setValue(input);
    }
    public MutableLiveData getMessage(){
        return message;
    }
}
