// Stand-in for the QQ SDK's login error.
package com.tencent.tauth;

/**
 * Empty here; the QQ SDK's UiError carries errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
