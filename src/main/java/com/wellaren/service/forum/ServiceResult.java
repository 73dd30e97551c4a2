/*
 * Carries a call's outcome: success with data, or a failure message with success left false.
 */
package com.wellaren.service.forum;

public final class ServiceResult<T> {
	public boolean success;
	public T data;
	public String message;
}
