package com.talnolio.liverebel.api;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Group paths in this interface use a colon (:) to divide parent group names from the child name.
 */
public interface ServerGroupOperations {

  /**
   * Creates a new server group.
   * If no parent group is provided (set as null) or the parent group does not exist in the system, the new group is created as top-level.
   * Saves the resulting group structure in the database and prepares it for staging.
   *
   * @param groupName     the name of the new group. Group names in the same parent group have to be unique and shorter than 33 characters.
   * @param parentName    the path to the parent group whose child the new group should be. Group names should be divided by colon (:)
   * @param servers       list of servers whose parent should be the newly created group. Moves them automatically from any other previous parent group they might have had.
   */
  void createGroup(String groupName, String parentName, Collection<String> servers);

  /**
   * Moves the provided servers to the named group.
   * If the group is nonexistent, a new top-level group will be created with the provided name.
   * At the end saves the resulting group structure in database and prepares it for staging.
   *
   * @param groupName      destination group name
   * @param servers        list of servers to move to the provided group
   */
  void moveServersToGroup(String groupName, String... servers);

  /**
   * Moves the provided servers to the named group.
   * If the group is nonexistent, a new top-level group will be created with the provided name.
   * At the end saves the resulting group structure in database and prepares it for staging.
   *
   * @param groupName      destination group name
   * @param servers        list of servers to move to the provided group
   */
  void moveServersToGroup(String groupName, Collection<String> servers);

  /**
   * Moves the provided group under the destination group, so that the destination group becomes child group's parent.
   * If the parent is nonexistent, the child becomes a top-level group.
   * At the end saves the resulting group structure in database and prepares it for staging.
   *
   * @param childGroupName the name of the group to be moved
   * @param parentGroupName     the name of the destination group whose child the first group should be. If no such group exists, the child group becomes top-level.
   */
  void moveGroupToGroup(String childGroupName, String parentGroupName);

  /**
   * Removes the provided servers from all their parent groups.
   * At the end saves the resulting group structure in database and prepares it for staging.
   *
   * @param servers        list of servers to move out of their respective parent groups
   */
  void moveServersOutOfParentGroups(String... servers);

  /**
   * Removes the provided servers from all their parent groups.
   * At the end saves the resulting group structure in database and prepares it for staging.
   *
   * @param servers        list of servers to move out of their respective parent groups
   */
  void moveServersOutOfParentGroups(Collection<String> servers);

  /** Removes the provided servers from their specified parent group and places it in the new parent group (or in the top-level if nonexistent).
   * If the specified parent group is not a parent of any of the provided servers, the operation will do nothing.
   * At the end saves the resulting group structure in database and prepares it for staging.
   *
   * @param childGroup       servers will be removed from this group
   * @param servers          list of servers who specified as parent in childGroup
   */
  void moveServersOutOfParentGroups(String childGroup, Collection<String> servers);

  /**
   * Removes a custom group from the its parent group.
   * At the end saves the resulting group structure in database and prepares it for staging.
   *
   * @param groupName      name of the group to be removed from its parent
   */
  void moveGroupOutOfParentGroup(String groupName);

  /**
   * Gets a list of all top-level groups
   *
   * @return a list of all top-level groups that are currently approved (not staged for approval)
   */
  List<ServerGroup> getAllGroups();

  /**
   * Gets a list of all direct child groups of the group specified by the path, can be simple or compound. The simple form is the name of the group,
   * the compound form groups the names of all stated parent groups, where the child group name should be divided from them by colon (:).
   *
   * @param groupName      the name of the parent group
   * @return a list of all direct child groups contained in the specified group (path or name) that are currently approved (not staged for approval)
   */
  List<ServerGroup> getGroups(String groupName);

  /**
   * Returns the named approved group.
   *
   * @param groupName a specific server group name
   * @return the named group
   */
  ServerGroup getGroup(String groupName);

  /**
   * Gets a list of ids of all parent groups of the specified child groups.
   *
   * @param parentGroupId      the ID of the parent group
   * @return a list of all parent group IDs contained in the specified group (path or ID) that are currently approved (not staged for approval). Please note that by the level of nesting grows on the list the actual object ID is the last one.
   */
  List<Long> getGroupAncestorsIds(Long parentGroupId);

  /**
   * Gets a list of servers inside the group, can be simple or compound. The simple form is the name of a group,
   * the compound form groups the names of all stated parent groups, where the child group name should be divided from them by colon (:).
   * To access top-level groups simply provide their respective names.
   * To access nested groups contained in other groups, divide the parent name from the child name with ':'.
   * If one of the specified parent groups does not exist, an empty list will be returned as output.
   *
   * @param groupName      the name of the group whose contained servers are to be listed
   * @return               a list of all servers contained in the specified group
   */
  List<ServerInfo> expandGroup(String groupName);

  /**
   * Deletes a group, can be simple or compound. The simple form is the name of a group,
   * the compound form groups the names of all stated parent groups, where the child group name should be divided from them by colon (:).
   *
   * @param groupName the name of the group to be removed
   */
  void deleteGroup(String groupName);

  /**
   * Rename group when user switches to edit mode in UI.
   */
  void renameGroup(Long groupId, String prevName, String newName);

  /** Overrides group permissions for the given {@code userId}s.
   * Overridden permissions for servers in a group will override any group inherited permissions for that user, but can be overriden by server permissions.
   * Note, it is currently not supported to provide each user with individual permission for the given group, but only one set of permissions is allowed for one group.
   */
  void setOverriddenPermissions(Long groupId, Set<String> permissions);
  
  /** Returns the list of user ids that have own overridden permissions for the group
   */
  Set<String> getOwnUsersWithOverriddenPermissions(Long groupId);
  
  /** Returns the list of user ids that have both explicitly and implicitly (inherited from a parent group) overridden permissions for the group
   * @param groupId id of the group
   */
  Set<String> getUsersWithInheritedOverriddenPermissions(Long groupId);
  
  /** Returns the list of user ids that have inherited overridden permissions for the group
   * @param groupId id of the group
   */
  Set<String> getUsersWithOverriddenPermissions(Long groupId);
}
