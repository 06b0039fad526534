/*
 * Builds connections when the telecom framework asks for them on this app's phone account.
 * Outgoing requests carry the call id in their address. Incoming requests carry the call id, user
 * name and picture in the extras that CallManager_v26.startIncomingCall put there. Each new
 * connection goes to the shared CallManager_v26, which records it and sets its first state. Failed
 * creations are only logged and passed to the base class.
 */
package com.alveza.virola.callkit.v26;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;
import android.util.Log;

import com.alveza.virola.callkit.Utility;

import java.util.UUID;

public class CallConnectionService extends ConnectionService {
	
	private final CallManager_v26 callManager = CallManager_v26.getInstance();

	@Override
	public Connection onCreateOutgoingConnection(
			PhoneAccountHandle connectionManagerPhoneAccount,
			ConnectionRequest request) {
		
		Log.d("VirolaClient", 
				"NativeCallService: CallConnectionService.onCreateOutgoingConnection");
		
		Uri address = request.getAddress();

		// placeCall builds this address with Utility.addressFromCallId, so the id is read back the
		// same way.
		UUID callId = Utility.callIdFromAddress(address);
		CallConnection connection = new CallConnection(callId);
		connection.setVideoState(request.getVideoState());
		// Asks the framework to play ringback while the call is dialing.
		connection.setRingbackRequested(true);
		// Records the connection, sets it dialing and tells the native delegates to start the
		// call.
		callManager.onOutgoingConnectionCreated(connection, callId);

		return connection;
	} 
	
	@Override
    public void onCreateOutgoingConnectionFailed(
    		PhoneAccountHandle connectionManagerPhoneAccount,
    		ConnectionRequest request) {
    	
    	Log.d("VirolaClient", 
    			"NativeCallService: CallConnectionService.onCreateOutgoingConnectionFailed");
    	
    	super.onCreateOutgoingConnectionFailed(connectionManagerPhoneAccount, request);
    }

	@Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount,
                                                 ConnectionRequest request) {
    	
    	Log.d("VirolaClient", 
    			"NativeCallService: CallConnectionService.onCreateIncomingConnection.\n"
    			+ "extras: " 
    			+ request.getExtras());

    	Bundle extras = request.getExtras();
    	
    	// These keys must match the ones written in CallManager_v26.startIncomingCall.
    	UUID callId = (UUID) extras.getSerializable("callId");
    	String userName = extras.getString("userName");
    	Bitmap userPicture = extras.getParcelable("userPicture");
    	
    	// The service itself is the context, so the connection can later open
    	// IncomingCallActivity.
    	CallConnection connection = 
    			new IncomingCallConnection(this, callId, userName, userPicture);
		connection.setVideoState(request.getVideoState());
		callManager.onIncomingConnectionCreated(connection, callId);

		return connection;
    }

    @Override
    public void onCreateIncomingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount,
                                                 ConnectionRequest request) {
        Log.d("VirolaClient", 
    			"NativeCallService: CallConnectionService.onCreateIncomingConnectionFailed");
        super.onCreateIncomingConnectionFailed(connectionManagerPhoneAccount, request);
    }

   
}
