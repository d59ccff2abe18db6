/*
 * Holds the personal profile under data: sex, real name, face picture, company and department
 * names, mobile and email, all as strings with getters only.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

/**
 * 个人信息 (user/getPersonalInformation). sex is "1" 男 / "0" 女.
 */
public class MyInfoEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Content data;

    public Content getContent() {
        return data;
    }

    public class Content {
        /**
         * A string code, so test it with "1".equals(getSex()); calling equals on a null sex would
         * throw.
         */
        private String sex;
        /**
         * Spelled realName here but realname in LoginEntity, so the two classes cannot share one
         * mapping for this field.
         */
        private String realName;
        private String facePic;
        private String companyName;
        private String departmentName;
        private String mobile;
        private String email;

        public String getSex() {
            return sex;
        }

        public String getRealName() {
            return realName;
        }

        public String getFacePic() {
            return facePic;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getDepartmentName() {
            return departmentName;
        }

        public String getMobile() {
            return mobile;
        }

        public String getEmail() {
            return email;
        }
    }
}
