/*
 * The defaults of false and empty error text remain when a reply leaves out those keys.
 */
package com.ralbelix.vid.controllers.network.packets;

public class ServerBaseResponse 
{
	public Boolean success = false;
	public String error = "";
}
