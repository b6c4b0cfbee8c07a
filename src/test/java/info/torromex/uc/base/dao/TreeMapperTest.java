/*
 * Inserts a chain of three organizations below a fixed root, then walks the tree that findAllRoot
 * returns down that chain by uuid, expecting the last node to have an empty child list. find fails
 * the test when a level is missing, and @Transactional rolls the inserts back.
 */
package info.torromex.uc.base.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.base.entity.Organization;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * OrganizationMapper.findAllRoot fills childOrganizationList at every depth, as
 * OrganizationTreeTag and OrganizationController walk it. Rolled back after the test.
 */
@Transactional
public class TreeMapperTest extends WebTestBase {

	/**
	 * The chain hangs under this uuid, so findAllRoot must return it among the roots.
	 */
	private static final String ROOT = "11111111111111111111111111111111";

	@Autowired
	private OrganizationMapper organizationMapper;

	@Test
	public void findAllRootNestsEveryLevel() {
		String parent = ROOT;
		for (String uuid : new String[] { "tree-test-a", "tree-test-b", "tree-test-c" }) {
			Organization organization = new Organization();
			organization.setUuid(uuid);
			organization.setName(uuid);
			organization.setParentUuid(parent);
			organizationMapper.insert(organization);
			// Each node becomes the parent of the next: a under ROOT, b under a, c under b.
			parent = uuid;
		}
		Organization node = find(organizationMapper.findAllRoot(), ROOT);
		for (String uuid : new String[] { "tree-test-a", "tree-test-b", "tree-test-c" }) {
			node = find(node.getChildOrganizationList(), uuid);
		}
		// c is a leaf, so its child list must exist and be empty, not null.
		assertEquals(0, node.getChildOrganizationList().size());
	}

	private Organization find(List<Organization> list, String uuid) {
		for (Organization organization : list) {
			if (uuid.equals(organization.getUuid())) {
				return organization;
			}
		}
		// assertNotNull with null always fails, so reaching this line ends the test with the
		// missing uuid in the message.
		assertNotNull("no node " + uuid, null);
		return null;
	}
}
