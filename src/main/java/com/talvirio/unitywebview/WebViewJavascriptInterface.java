/*
 * Bridges page scripts to Unity: the constructor derives a per-instance key as the hex MD5 of 16
 * random bytes plus the game object name and current time, and sendMessage forwards a message to
 * that game object's MessageFromJS handler only when the caller supplies the same key.
 */
package com.talvirio.unitywebview;

import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;

public class WebViewJavascriptInterface 
{
	private String _gameObject;
	private String _securityKey;

	public WebViewJavascriptInterface(String gameObject)
	{
		_gameObject = gameObject;
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Mix unpredictable bytes into the key so scripts cannot guess it
			byte[] randomBytes = new byte[16];
			new SecureRandom().nextBytes(randomBytes);
			md.update(randomBytes);
			// The 16-byte digest yields a 32-character lowercase hex key.
			byte[] digest = md.digest(("UnityASDF" + _gameObject + new Date().toString()).getBytes());
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b));
			_securityKey = hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
	}
	
	String getSecurityKey()
	{
		return _securityKey;
	}
	
	@JavascriptInterface
	public void sendMessage(String message, String key)
	{
		// A caller with a mismatched key still reaches Unity, but only with the text Bad Key.
		if(key.compareTo(_securityKey) == 0)
		{
			UnityPlayer.UnitySendMessage(_gameObject, "MessageFromJS", message);
		}
		else
			UnityPlayer.UnitySendMessage(_gameObject, "MessageFromJS", "Bad Key");
	}
}
