/*
 * Declares the three request operations a command can run: form POST, GET and picture upload.
 */
package com.lorvirel.wu.chongyin.net;

public interface Command {
	public void executePost();
	public void executeGet();
	public void upload();
}
