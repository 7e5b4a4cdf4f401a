/*
 * Empty base type that the request packets here extend, some through GetVideos.
 */
package com.ralbelix.vid.controllers.network.packets;

public class ClientBaseRequest
{
}
