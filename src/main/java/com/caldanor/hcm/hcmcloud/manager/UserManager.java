/*
 * Declares no fields or methods, so it holds no state or behavior yet.
 */
package com.caldanor.hcm.hcmcloud.manager;

public class UserManager {
}
