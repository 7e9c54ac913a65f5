package com.telnolio.pressurelog;

/**
 * Has no members, so implementing it requires no methods.
 */
interface OnRequestPermissionResult {
}
