/*
 * Bean the game fills with the current server and role before CKUnionSDKSendRoleInfo. It has
 * setters only, and fields left unset stay null.
 */
package com.ck.sdk;

/**
 * 游戏上报的角色信息，由游戏填写
 */
public class RoleInfo {

	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	private String roleLevel;

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}
}
