// Stand-in for the host platform: raised before the import calls the save operation.
package kd.hr.impt.common.plugin;

public class BeforeCallOperationEventArgs {
}
