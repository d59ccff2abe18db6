/*
 * Response wrapper whose data holds one work entry with its id, name and a list of Rules.
 */
package com.garsano.faluzhushou.section.entity;

import com.garsano.faluzhushou.general.base.BaseEntity;

import java.util.ArrayList;

public class WorkRulesEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Content data;

    public Content getData() {
        return data;
    }

    public void setData(Content data) {
        this.data = data;
    }

    public class Content {
        public String workId;
        public String work;
        public ArrayList<Rules> rulesList;

        public class Rules {
            public String rulesId;
            public String rules;
            public String work;
            public String workId;

            @Override
            public boolean equals(Object obj) {
                // Rules compare by rulesId: another Rules matches only when this rulesId is
                // non-null and equal to the other's, so ArrayList lookups such as contains find a
                // rule by id. Objects that are not Rules fall back to Object equality.
                if (obj instanceof Rules) {
                    return rulesId != null && rulesId.equals(((Rules) obj).rulesId);
                }

                return super.equals(obj);
            }
        }
    }
}
