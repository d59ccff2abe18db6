/*
 * Represents the logged-in user, built from a login-style JSON response. It is Serializable so
 * that the evidence screens can put it into a Bundle with putSerializable and restore it into
 * SessionManager after the activity is recreated.
 */
package com.galsavan.cloud.entity;

import com.galsavan.cloud.base.TimeInfo;
import com.galsavan.cloud.util.ErrorLogger;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 当前登录用户实体
 */
public class UserInfoEntity extends TimeInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String realName;
	private String userId;
	private String mobile;
	private String userCard;
	private String token;
	private String email;// 用户注册邮箱
	private String orgId;// 该用户关联机构id
	private String selfRelationId;// 该用户selfRelationId

	/**
	 * If "resultData" is present, its string value is parsed again as a JSON object and replaces
	 * result. Each field then becomes "" when its key is missing or null, so a successful parse
	 * leaves no null fields. Any exception, including a null result, is logged instead of thrown.
	 * Fields read before the failure keep their values, and the rest stay null. For example,
	 * {"resultData":"{\"userId\":\"7\"}"} gives userId "7" and every other field "".
	 */
	public UserInfoEntity(JSONObject result)
	{
		try
		{
			if (!result.isNull("resultData"))
				result = new JSONObject(result.getString("resultData"));
			userId = result.isNull("userId")?"":result.getString("userId");
			realName = result.isNull("realName")?"":result.getString("realName");
			mobile = result.isNull("mobile")?"":result.getString("mobile");
			userCard = result.isNull("userCard")?"":result.getString("userCard");
			realName = result.isNull("realName")?"":result.getString("realName");
			token = result.isNull("token")?"":result.getString("token");
			email = result.isNull("email")?"":result.getString("email");
			orgId = result.isNull("orgId")?"":result.getString("orgId");
			selfRelationId = result.isNull("selfRelationId")?"":result.getString("selfRelationId");
		}
		catch (Exception e)
		{
		    ErrorLogger.logError("UserInfoEntity", "UserInfoEntity", "jsonInfo", "用户实体解析失败："+e.getMessage()+";result="+"");
		}
	}

	/**
     *  realName:真实姓名
     */
    public String getRealName()
    {
        return realName;
    }

    public void setRealName(String realName)
    {
        this.realName = realName;
    }

    public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getMobile()
	{
		return mobile;
	}

	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}

	public String getUserCard()
	{
		return userCard;
	}

	public void setUserCard(String userCard)
	{
		this.userCard = userCard;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getSelfRelationId() {
		return selfRelationId;
	}

	public void setSelfRelationId(String selfRelationId) {
		this.selfRelationId = selfRelationId;
	}
}
