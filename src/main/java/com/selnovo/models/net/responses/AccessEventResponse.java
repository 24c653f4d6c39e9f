package com.selnovo.models.net.responses;

/**
 * Reply of the event access request. Callers only look at whether it succeeded; the body has the
 * status and data of every BaseResponse.
 */
public class AccessEventResponse extends BaseResponse {
}
