/*
 * Holds the logged-in user under data: identity, contact, sex, real name, portrait, an audit flag,
 * the company and a separate evidUserId, all read-only through getters.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

/**
 * The logged-in user (user/login, user/updateUserInfo).
 */
public class LoginEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Content data;

    public Content getContent() {
        return data;
    }

    public class Content {
        private int visitor;
        private String userCode;
        private String mobile;
        private String id;
        private String sex;
        private String realname;
        private String portrait;
        /**
         * A nested object that exposes only an id; it is null when the reply carries no company,
         * so check it before calling getCompany().getId().
         */
        private Company company;
        private boolean audit;
        /**
         * Kept apart from id; code that needs both ids must not swap them.
         */
        private String evidUserId;

        public int getVisitor() {
            return visitor;
        }

        public String getUserCode() {
            return userCode;
        }

        public String getMobile() {
            return mobile;
        }

        public String getId() {
            return id;
        }

        public String getSex() {
            return sex;
        }

        public String getRealname() {
            return realname;
        }

        public String getPortrait() {
            return portrait;
        }

        public Company getCompany() {
            return company;
        }

        public boolean isAudit() {
            return audit;
        }

        public String getEvidUserId() {
            return evidUserId;
        }

        /**
         * An inner class of an inner class, so each Company instance is tied to an enclosing
         * Content instance.
         */
        public class Company {
            private String id;

            public String getId() {
                return id;
            }
        }
    }
}
