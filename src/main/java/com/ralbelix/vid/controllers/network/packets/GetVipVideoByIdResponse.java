/*
 * Reply with only the inherited success flag and error text.
 */
package com.ralbelix.vid.controllers.network.packets;

public class GetVipVideoByIdResponse extends ServerBaseResponse 
{
}
