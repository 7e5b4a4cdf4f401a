/*
 * Same shape as GetVideosResponse; it adds no fields of its own.
 */
package com.ralbelix.vid.controllers.network.packets;

public class GetLikedVideosResponse extends GetVideosResponse 
{
}
