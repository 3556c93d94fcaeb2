/*
 * Gson request body of IMissionService.verifyAppInfo, which nothing calls; no field of it is known.
 */
package com.talrolix.sdk.talrolix.mission.rquest;

public class VerifyAppInfoRequest extends BaseRequest {
}
