package standin;

import com.norvevo.api.vo.ResultEntity;
import com.norvevo.member.entity.Member;
import com.norvevo.member.entity.MemberRole;
import com.norvevo.tools.StrUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the member service (memberService): members are rows of the store's table member
 * (memberId; userId names the user the member belongs to), their roles rows of memberRole.
 */
public class MemberService implements Backend.Service {

	public ResultEntity call(String methodKey, Map<String, ?> p) {
		if ("memberSave".equals(methodKey)) {
			return save(p);
		} else if ("memberDel".equals(methodKey)) {
			int count = Store.get().delete("member", Store.eq("memberId", p.get("memberId")));
			Store.get().delete("memberRole", Store.eq("memberId", p.get("memberId")));
			return count > 0 ? new ResultEntity("true", "删除成功", "true") : new ResultEntity("false", "会员不存在", null);
		} else if ("memberInfo".equals(methodKey)) {
			Map<String, Object> member = find(p);
			return member == null ? new ResultEntity("false", "会员不存在", null) : new ResultEntity("true", "查询成功", UctService.data(member));
		} else if ("memberList".equals(methodKey)) {
			List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> member : Store.get().select("member", null)) {
				if (Store.eqAll(Backend.where("member", UctService.values(p, "userId", "createTime"))).test(member)) {
					members.add(member);
				}
			}
			DymicSql.sort(members, DymicSql.str(p.get("orderBy")));
			return new ResultEntity("true", "查询成功", Backend.paged(UctService.rows(members), p));
		} else if ("memberEntity".equals(methodKey)) {
			Map<String, Object> member = find(p);
			if (member == null) {
				return new ResultEntity("false", "会员不存在", null);
			}
			List<MemberRole> roles = new ArrayList<MemberRole>();
			for (Map<String, Object> role : Store.get().select("memberRole", Store.eq("memberId", member.get("memberId")))) {
				roles.add(Beans.fill(MemberRole.class, role));
			}
			Map<String, Object> entity = new LinkedHashMap<String, Object>();
			entity.put("member", Beans.fill(Member.class, member));
			entity.put("memberRoles", roles);
			return new ResultEntity("true", "查询成功", entity);
		}
		return new ResultEntity("false", "memberService不支持的方法[" + methodKey + "]", null);
	}

	/** The member memberId, else the member of the user whose id memberId (or userId) is. */
	private static Map<String, Object> find(Map<String, ?> p) {
		Object id = p.get("memberId");
		Map<String, Object> member = id == null ? null : Store.get().find("member", "memberId", id);
		return member != null ? member : Store.get().find("member", "userId", id == null ? p.get("userId") : id);
	}

	/** Adds or changes a member; roleEnames (a comma list) replaces its roles. The entity is the memberId. */
	private static ResultEntity save(Map<String, ?> p) {
		Map<String, Object> values = UctService.values(p, "roleEnames");
		if (values.get("memberId") == null && StrUtil.isNull(DymicSql.str(values.get("memberCname")))) {
			return new ResultEntity("false", "会员名称不能为空", null);
		}
		Object memberId = values.get("memberId");
		if (memberId == null || Store.get().update("member", Store.eq("memberId", memberId), values) == 0) {
			memberId = Store.get().insert("member", values);
		}
		if (p.get("roleEnames") != null) {
			Store.get().delete("memberRole", Store.eq("memberId", memberId));
			for (String roleEname : DymicSql.str(p.get("roleEnames")).split(",")) {
				Map<String, Object> role = new LinkedHashMap<String, Object>();
				role.put("memberId", memberId);
				role.put("roleEname", roleEname.trim());
				Store.get().insert("memberRole", role);
			}
		}
		return new ResultEntity("true", "保存成功", String.valueOf(memberId));
	}
}
