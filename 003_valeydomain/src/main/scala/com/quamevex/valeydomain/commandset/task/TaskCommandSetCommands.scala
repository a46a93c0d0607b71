/*
 * Declares, for each task command, a member whose value is a function from that command's Pre to
 * its EventRaised. Six of them, pullForTeam, pull, pullAny, startNext, nextInline and
 * nextInlineForTeam, instead return a pair of the event and the command's Output. Every member is
 * an abstract def with no parameters, so an implementation may supply it as a val, a lazy val or a
 * def that builds a fresh function on each call.
 */
package com.quamevex.valeydomain.commandset.task

trait TaskCommandSetCommands {
  /**
   * A caller applies the returned function to a Pre, for example addComment(pre), and gets back
   * only the event; these single-result commands return no Output.
   */
  def addComment:AddCommentCommand.Pre ⇒ AddCommentCommand.EventRaised
  def addTag:AddTagCommand.Pre ⇒ AddTagCommand.EventRaised
  def removeTag:RemoveTagCommand.Pre ⇒ RemoveTagCommand.EventRaised
  def removeTagValue:RemoveTagValueCommand.Pre ⇒ RemoveTagValueCommand.EventRaised
  def start:StartCommand.Pre ⇒ StartCommand.EventRaised
  def save:SaveCommand.Pre ⇒ SaveCommand.EventRaised
  def raiseException:RaiseExceptionCommand.Pre ⇒ RaiseExceptionCommand.EventRaised
  def complete:CompleteCommand.Pre ⇒ CompleteCommand.EventRaised
  def completeIfPossible:CompleteIfPossibleCommand.Pre ⇒ CompleteIfPossibleCommand.EventRaised
  def cancelIfPossible:CancelIfPossibleCommand.Pre ⇒ CancelIfPossibleCommand.EventRaised
  def cancel:CancelCommand.Pre ⇒ CancelCommand.EventRaised
  def forceComplete:ForceCompleteCommand.Pre ⇒ ForceCompleteCommand.EventRaised
  def saveAndComplete:SaveAndCompleteCommand.Pre ⇒ SaveAndCompleteCommand.EventRaised
  def recheck:RecheckCommand.Pre ⇒ RecheckCommand.EventRaised
  def rescue:RescueCommand.Pre ⇒ RescueCommand.EventRaised
  def changePriority:ChangePriorityCommand.Pre ⇒ ChangePriorityCommand.EventRaised
  def retry:RetryCommand.Pre ⇒ RetryCommand.EventRaised
  def suspend:SuspendCommand.Pre ⇒ SuspendCommand.EventRaised
  def resume:ResumeCommand.Pre ⇒ ResumeCommand.EventRaised
  def deallocate:DeallocateCommand.Pre ⇒ DeallocateCommand.EventRaised
  def deallocateAll:DeallocateAllCommand.Pre ⇒ DeallocateAllCommand.EventRaised
  def assign:AssignCommand.Pre ⇒ AssignCommand.EventRaised
  def reassign:ReassignCommand.Pre ⇒ ReassignCommand.EventRaised
  def pullForTeam:PullForTeamCommand.Pre ⇒ (PullForTeamCommand.EventRaised,PullForTeamCommand.Output)
  def pull:PullCommand.Pre ⇒ (PullCommand.EventRaised,PullCommand.Output)
  def pullAny:PullAnyCommand.Pre ⇒ (PullAnyCommand.EventRaised,PullAnyCommand.Output)
  /**
   * pullTask returns only the event, unlike the other pull variants just above, even though the
   * trait's pullTaskNow still yields an Output.
   */
  def pullTask:PullTaskCommand.Pre ⇒ PullTaskCommand.EventRaised
  def startNext:StartNextCommand.Pre ⇒ (StartNextCommand.EventRaised,StartNextCommand.Output)
  def nextInline:NextInlineCommand.Pre ⇒ (NextInlineCommand.EventRaised,NextInlineCommand.Output)
  def nextInlineForTeam:NextInlineForTeamCommand.Pre ⇒ (NextInlineForTeamCommand.EventRaised,NextInlineForTeamCommand.Output)
  def proceed:ProceedCommand.Pre ⇒ ProceedCommand.EventRaised
  def stall:StallCommand.Pre ⇒ StallCommand.EventRaised
  def release:ReleaseCommand.Pre ⇒ ReleaseCommand.EventRaised
  def releaseOne:ReleaseOneCommand.Pre ⇒ ReleaseOneCommand.EventRaised
  def setChildFlowNetName:SetChildFlowNetNameCommand.Pre ⇒ SetChildFlowNetNameCommand.EventRaised
  def unsetChildFlowNetName:UnsetChildFlowNetNameCommand.Pre ⇒ UnsetChildFlowNetNameCommand.EventRaised
}
