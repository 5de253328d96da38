/*
 * Groups the five staff feature services into one holder, so callers can reach staff mode, vanish,
 * freeze, staff chat and hierarchy through a single object. The constructor only stores the
 * references it receives. It does not create, start or stop any of them, and each getter returns
 * the same instance on every call.
 */
package org.bralevan.axostaff.staff;

import org.bralevan.axostaff.staff.chat.StaffChatService;
import org.bralevan.axostaff.staff.freeze.FreezeService;
import org.bralevan.axostaff.staff.hierarchy.StaffHierarchyService;
import org.bralevan.axostaff.staff.mode.StaffModeService;
import org.bralevan.axostaff.staff.vanish.VanishService;

public class StaffService {
    private final StaffModeService staffModeService;
    private final VanishService vanishService;
    private final FreezeService freezeService;
    private final StaffChatService staffChatService;
    private final StaffHierarchyService hierarchyService;

    /**
     * No argument is checked, so a null passed here comes back unchanged from the matching getter.
     */
    public StaffService(StaffModeService staffModeService, VanishService vanishService,
                        FreezeService freezeService, StaffChatService staffChatService,
                        StaffHierarchyService hierarchyService) {
        this.staffModeService = staffModeService;
        this.vanishService = vanishService;
        this.freezeService = freezeService;
        this.staffChatService = staffChatService;
        this.hierarchyService = hierarchyService;
    }

    public StaffModeService getStaffModeService() { return staffModeService; }
    public VanishService getVanishService() { return vanishService; }
    public FreezeService getFreezeService() { return freezeService; }
    public StaffChatService getStaffChatService() { return staffChatService; }
    public StaffHierarchyService getHierarchyService() { return hierarchyService; }
}
