package com.telvaren.UVsense;

/**
 * One stored row: id, name and gesture.
 */
public class Data {
	 
    // fields
    int _id;
    String _GestureName;
    String _Gesture;
 
    // Empty constructor
    public Data(){
 
    }
    // constructor: the value goes to the gesture or the name depending on DatabaseHandler.constructorSetsGesture
    public Data(String CustomGestures){
    	// The static flag is read at construction time, so the same string lands in the gesture
    	// field or in the name field depending on its value at that moment.
    	if(DatabaseHandler.constructorSetsGesture==true)
    	{
    		this._Gesture = CustomGestures;
    	}else{
        this._GestureName = CustomGestures;
    	}
    }
    // constructor
    public Data(int id, String CustomGestures,String Gesture){
        this._id = id;
        this._GestureName = CustomGestures;
        this._Gesture = Gesture;
    }
    // constructor
    public Data(String name, String gesture){
        this._GestureName = name;
        this._Gesture = gesture;
    }
    // getting ID
    public int getID(){
        return this._id;
    }

     // setting id
    public void setID(int id){
        this._id = id;
    }

    // getting name
    public String getName(){
        return this._GestureName;
    }
 
    // setting name
    public void setName(String name){
        this._GestureName = name;
    }
 
    // getting gesture
    public String getGesture(){
        return this._Gesture;
    }
 
    // setting gesture
    public void setGesture(String gesture){
        this._Gesture = gesture;
    }
}
