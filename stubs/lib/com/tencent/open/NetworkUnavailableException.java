// Stand-in for the QQ SDK's error of an API call without network.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
}
