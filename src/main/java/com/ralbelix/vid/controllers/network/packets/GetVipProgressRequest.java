/*
 * Declares no fields of its own, so it carries no request data.
 */
package com.ralbelix.vid.controllers.network.packets;

public class GetVipProgressRequest extends ClientBaseRequest
{
}
