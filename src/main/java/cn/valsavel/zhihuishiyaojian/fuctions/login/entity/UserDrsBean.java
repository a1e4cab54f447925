/*
 * Maps one row of the xUtils table pp_user_drs, holding a user's type plus department and role ids
 * and names.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.login.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "pp_user_drs")
public class UserDrsBean {
    /**
     * With autoGen = false, userId must be filled in before saving.
     */
    @Column(name = "user_id",autoGen = false,isId = true)
    public String userId;
    @Column(name = "user_type")
    public String userType;
    @Column(name = "department_id")
    public String departmentId;
    @Column(name = "department_name")
    public String departmentName;
    @Column(name = "role_id")
    public String roleId;
    @Column(name = "role_name")
    public String roleName;

}
