/*
 * Models a notary organisation with an id, full name, short name and city code, on top of the
 * shared TimeInfo base. resolveToEntity builds one from a JSON response, and hashCode and equals
 * treat two places as the same when their orgIds match, whatever their names say.
 */
package com.galsavan.cloud.entity;

import com.galsavan.cloud.base.TimeInfo;
import com.galsavan.cloud.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NotaryPlace extends TimeInfo
{
	/**
	 * Shared prebuilt instance. The setters are public, so any change made to it is seen by every
	 * holder of this reference.
	 */
	public static final NotaryPlace DEFAULT_NOTARY_PLACE = new NotaryPlace("40", "示例市 示例机构", "194");
	
    private String orgName; //公证机构名称
    private String orgNameForShort; //公证机构简称
    private String orgId; // 公证机构id
    private String orgCityCode; // 公证机构城市id

    /**
     * The short name starts out as a copy of the full name. Callers must call setOrgNameForShort
     * to give it a different value.
     */
    public NotaryPlace(String orgId, String orgName, String orgCityCode)
    {
        setOrgId(orgId);
        setOrgName(orgName);
        setOrgCityCode(orgCityCode);
        setOrgNameForShort(orgName);
    }

    public String getOrgNameForShort()
    {
        return orgNameForShort;
    }
    public void setOrgNameForShort(String orgNameForShort)
    {
        this.orgNameForShort = orgNameForShort;
    }

    public String getOrgId()
    {
        return orgId;
    }

    public void setOrgId(String orgId)
    {
        this.orgId = orgId;
    }

    public String getOrgName()
    {
        return orgName;
    }
    public void setOrgName(String orgName)
    {
        this.orgName = orgName;
    }

    /**
     * Hashes only orgId, which keeps it consistent with equals. A null orgId gives 31 * 1 + 0 =
     * 31.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((orgId == null) ? 0 : orgId.hashCode());
        return result;
    }

    /**
     * Two places are equal when their orgIds match or both are null; names and city codes are
     * ignored. The getClass check makes an instance of a subclass unequal to a NotaryPlace even
     * when the ids match.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NotaryPlace other = (NotaryPlace) obj;
        if (orgId == null)
        {
            if (other.orgId != null)
                return false;
        }
        else if (!orgId.equals(other.orgId))
            return false;
        return true;
    }

    /**
     * Accepts either a wrapper holding an "orgInfo" object or the organisation object itself. It
     * returns null for null input, when orgName or orgId is missing (the JSONException is caught
     * and printed), or when orgId is empty.
     */
    public final static NotaryPlace resolveToEntity(JSONObject object)
    {
        if (object == null)
            return null;
        try
        {
            JSONObject orgInfo = object;
            if (!object.isNull("orgInfo"))
                orgInfo = object.getJSONObject("orgInfo");
            String orgName = orgInfo.getString("orgName");
            String orgId = orgInfo.getString("orgId");

            // citycode is optional. Any failure reading it leaves "" rather than rejecting the
            // whole entity.
            String orgCityCode = "";
            try
            {
                orgCityCode = orgInfo.getString("citycode");
            }
            catch (Exception e)
            {
                // citycode 可缺省
            }

            if (!StringUtil.isEmpty(orgId))
            {
                return new NotaryPlace(orgId, orgName, orgCityCode);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

	public String getOrgCityCode() {
		return orgCityCode;
	}

	public void setOrgCityCode(String orgCityCode) {
		this.orgCityCode = orgCityCode;
	}
}
