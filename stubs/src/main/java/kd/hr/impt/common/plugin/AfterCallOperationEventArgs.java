// Stand-in for the host platform: raised after the import's save operation returns.
package kd.hr.impt.common.plugin;

public class AfterCallOperationEventArgs {
}
