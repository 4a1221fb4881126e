/* Stand-in for the channel SDK's init parameters; the project passes the defaults. */
package com.taltevel.helper.model;

public class InitParams {
}
