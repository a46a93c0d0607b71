/*
 * Supplies the execution step behind each TaskCommandSet operation: every protected hook passes
 * its input and one shared DomainLogicRef to the matching command companion. It uses
 * executeAllTheWay for the full run and executeIfPrePass for the checks alone. The trait's Now and
 * IfPrePass wrappers call these hooks inside Try, so an exception thrown here reaches the caller
 * as a Failure. The queued forms do not call these hooks themselves; they send an actor a QMessage
 * that holds this instance and the input.
 */
package com.quamevex.valeydomain.commandset.task

import com.iteration3.Smile

/**
 * Takes no constructor arguments. Building an instance runs Smile.grab[DomainLogicRef] at once
 * because the field below is a strict val, so an exception from that lookup escapes the
 * constructor.
 */
class TaskCommandSetImpl() extends TaskCommandSet {

  /**
   * Overriding the trait's abstract def with a val fixes one DomainLogicRef for the instance's
   * life, and every command shares it. Subclass vals are assigned after the trait body runs, so a
   * trait initializer that read this field would see null.
   */
  override val domainLogicRef = Smile.grab[DomainLogicRef]

  /**
   * Example: addCommentNow(taskId, "done", "user") builds AddCommentCommand.Input(taskId, "done",
   * "user") and runs this hook inside Try. It returns Success(output), or Failure of whatever
   * executeAllTheWay throws.
   */
  protected def addCommentCode(input:AddCommentCommand.Input):AddCommentCommand.Output = {
    AddCommentCommand.executeAllTheWay(input, domainLogicRef)
  }
  /**
   * None means the pre-pass checks passed; Some holds the Output to return at once. This hook
   * never runs the full command, so the full command still needs a separate call through
   * addCommentNow.
   */
  protected def addCommentIfPrePassCode(input:AddCommentCommand.Input):Option[AddCommentCommand.Output] = {
    AddCommentCommand.executeIfPrePass(input, domainLogicRef)
  }

  protected def addTagCode(input:AddTagCommand.Input):AddTagCommand.Output = {
    AddTagCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def addTagIfPrePassCode(input:AddTagCommand.Input):Option[AddTagCommand.Output] = {
    AddTagCommand.executeIfPrePass(input, domainLogicRef)
  }

  /**
   * The input holds only taskId and key, with no value, unlike the RemoveTagValue input used just
   * below.
   */
  protected def removeTagCode(input:RemoveTagCommand.Input):RemoveTagCommand.Output = {
    RemoveTagCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def removeTagIfPrePassCode(input:RemoveTagCommand.Input):Option[RemoveTagCommand.Output] = {
    RemoveTagCommand.executeIfPrePass(input, domainLogicRef)
  }

  protected def removeTagValueCode(input:RemoveTagValueCommand.Input):RemoveTagValueCommand.Output = {
    RemoveTagValueCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def removeTagValueIfPrePassCode(input:RemoveTagValueCommand.Input):Option[RemoveTagValueCommand.Output] = {
    RemoveTagValueCommand.executeIfPrePass(input, domainLogicRef)
  }

  protected def startCode(input:StartCommand.Input):StartCommand.Output = {
    StartCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def startIfPrePassCode(input:StartCommand.Input):Option[StartCommand.Output] = {
    StartCommand.executeIfPrePass(input, domainLogicRef)
  }

  protected def saveCode(input:SaveCommand.Input):SaveCommand.Output = {
    SaveCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def saveIfPrePassCode(input:SaveCommand.Input):Option[SaveCommand.Output] = {
    SaveCommand.executeIfPrePass(input, domainLogicRef)
  }

  /**
   * exceptionSummary and exceptionDetails pass through untouched; no length limit is applied here,
   * even to details that hold whole stack traces.
   */
  protected def raiseExceptionCode(input:RaiseExceptionCommand.Input):RaiseExceptionCommand.Output = {
    RaiseExceptionCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def raiseExceptionIfPrePassCode(input:RaiseExceptionCommand.Input):Option[RaiseExceptionCommand.Output] = {
    RaiseExceptionCommand.executeIfPrePass(input, domainLogicRef)
  }

  protected def completeCode(input:CompleteCommand.Input):CompleteCommand.Output = {
    CompleteCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def completeIfPrePassCode(input:CompleteCommand.Input):Option[CompleteCommand.Output] = {
    CompleteCommand.executeIfPrePass(input, domainLogicRef)
  }

  protected def completeIfPossibleCode(input:CompleteIfPossibleCommand.Input):CompleteIfPossibleCommand.Output = {
    CompleteIfPossibleCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def completeIfPossibleIfPrePassCode(input:CompleteIfPossibleCommand.Input):Option[CompleteIfPossibleCommand.Output] = {
    CompleteIfPossibleCommand.executeIfPrePass(input, domainLogicRef)
  }

  protected def cancelIfPossibleCode(input:CancelIfPossibleCommand.Input):CancelIfPossibleCommand.Output = {
    CancelIfPossibleCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def cancelIfPossibleIfPrePassCode(input:CancelIfPossibleCommand.Input):Option[CancelIfPossibleCommand.Output] = {
    CancelIfPossibleCommand.executeIfPrePass(input, domainLogicRef)
  }
  /**
   * cancelNow and cancelToQ default reason and whoDidIt to None, so an input that reaches here may
   * carry None in both fields.
   */
  protected def cancelCode(input:CancelCommand.Input):CancelCommand.Output = {
    CancelCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def cancelIfPrePassCode(input:CancelCommand.Input):Option[CancelCommand.Output] = {
    CancelCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected def forceCompleteCode(input:ForceCompleteCommand.Input):ForceCompleteCommand.Output = {
    ForceCompleteCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def forceCompleteIfPrePassCode(input:ForceCompleteCommand.Input):Option[ForceCompleteCommand.Output] = {
    ForceCompleteCommand.executeIfPrePass(input, domainLogicRef)
  }
  /**
   * Calls SaveAndCompleteCommand directly rather than saveCode followed by completeCode, so
   * changes to those two hooks do not alter this command.
   */
  protected def saveAndCompleteCode(input:SaveAndCompleteCommand.Input):SaveAndCompleteCommand.Output = {
    SaveAndCompleteCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def saveAndCompleteIfPrePassCode(input:SaveAndCompleteCommand.Input):Option[SaveAndCompleteCommand.Output] = {
    SaveAndCompleteCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected def recheckCode(input:RecheckCommand.Input):RecheckCommand.Output = {
    RecheckCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def recheckIfPrePassCode(input:RecheckCommand.Input):Option[RecheckCommand.Output] = {
    RecheckCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected def rescueCode(input:RescueCommand.Input):RescueCommand.Output = {
    RescueCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def rescueIfPrePassCode(input:RescueCommand.Input):Option[RescueCommand.Output] = {
    RescueCommand.executeIfPrePass(input, domainLogicRef)
  }
  /**
   * priority is an unchecked Int here; any value, including zero or a negative number, is passed
   * through to ChangePriorityCommand.
   */
  protected def changePriorityCode(input:ChangePriorityCommand.Input):ChangePriorityCommand.Output = {
    ChangePriorityCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def changePriorityIfPrePassCode(input:ChangePriorityCommand.Input):Option[ChangePriorityCommand.Output] = {
    ChangePriorityCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected def retryCode(input:RetryCommand.Input):RetryCommand.Output = {
    RetryCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def retryIfPrePassCode(input:RetryCommand.Input):Option[RetryCommand.Output] = {
    RetryCommand.executeIfPrePass(input, domainLogicRef)
  }
  /**
   * suspend accepts an optional reason that defaults to None, while resumeCode below takes only
   * the taskId, so no reason travels with a resume at this layer.
   */
  protected def suspendCode(input:SuspendCommand.Input):SuspendCommand.Output = {
    SuspendCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def suspendIfPrePassCode(input:SuspendCommand.Input):Option[SuspendCommand.Output] = {
    SuspendCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected def resumeCode(input:ResumeCommand.Input):ResumeCommand.Output = {
    ResumeCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def resumeIfPrePassCode(input:ResumeCommand.Input):Option[ResumeCommand.Output] = {
    ResumeCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected def deallocateCode(input:DeallocateCommand.Input):DeallocateCommand.Output = {
    DeallocateCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def deallocateIfPrePassCode(input:DeallocateCommand.Input):Option[DeallocateCommand.Output] = {
    DeallocateCommand.executeIfPrePass(input, domainLogicRef)
  }
  /**
   * The synchronous path matches every other command. The trait's queued forms of deallocateAll,
   * however, go to ValeyDomainCommandQueue; it is the only command not sent to
   * BigBossCommandQueue. Its input is keyed by userName, not by a task id.
   */
  protected def deallocateAllCode(input:DeallocateAllCommand.Input):DeallocateAllCommand.Output = {
    DeallocateAllCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def deallocateAllIfPrePassCode(input:DeallocateAllCommand.Input):Option[DeallocateAllCommand.Output] = {
    DeallocateAllCommand.executeIfPrePass(input, domainLogicRef)
  }
  /**
   * assign and reassign receive identical inputs, taskId, toUserName and an optional
   * whoDidItUserName, and differ here only in which companion runs them.
   */
  protected def assignCode(input:AssignCommand.Input):AssignCommand.Output = {
    AssignCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def assignIfPrePassCode(input:AssignCommand.Input):Option[AssignCommand.Output] = {
    AssignCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected def reassignCode(input:ReassignCommand.Input):ReassignCommand.Output = {
    ReassignCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def reassignIfPrePassCode(input:ReassignCommand.Input):Option[ReassignCommand.Output] = {
    ReassignCommand.executeIfPrePass(input, domainLogicRef)
  }
  /**
   * fqFlowName arrives in locationCode::flowName form and is forwarded unsplit, alongside
   * teamCode, taskName and userName.
   */
  protected def pullForTeamCode(input:PullForTeamCommand.Input):PullForTeamCommand.Output = {
    PullForTeamCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def pullForTeamIfPrePassCode(input:PullForTeamCommand.Input):Option[PullForTeamCommand.Output] = {
    PullForTeamCommand.executeIfPrePass(input, domainLogicRef)
  }

  protected def pullCode(input:PullCommand.Input):PullCommand.Output = {
    PullCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def pullIfPrePassCode(input:PullCommand.Input):Option[PullCommand.Output] = {
    PullCommand.executeIfPrePass(input, domainLogicRef)
  }

  /**
   * The input order is userName then fqFlowName, the reverse of where pullNow places the user, so
   * positional construction of PullAnyCommand.Input must keep that order.
   */
  protected def pullAnyCode(input:PullAnyCommand.Input):PullAnyCommand.Output = {
    PullAnyCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def pullAnyIfPrePassCode(input:PullAnyCommand.Input):Option[PullAnyCommand.Output] = {
    PullAnyCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected def pullTaskCode(input:PullTaskCommand.Input):PullTaskCommand.Output = {
    PullTaskCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def pullTaskIfPrePassCode(input:PullTaskCommand.Input):Option[PullTaskCommand.Output] = {
    PullTaskCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected def startNextCode(input:StartNextCommand.Input):StartNextCommand.Output = {
    StartNextCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def startNextIfPrePassCode(input:StartNextCommand.Input):Option[StartNextCommand.Output] = {
    StartNextCommand.executeIfPrePass(input, domainLogicRef)
  }
  protected def nextInlineCode(input:NextInlineCommand.Input):NextInlineCommand.Output = {
    NextInlineCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def nextInlineIfPrePassCode(input:NextInlineCommand.Input):Option[NextInlineCommand.Output] = {
    NextInlineCommand.executeIfPrePass(input, domainLogicRef)
  }
  /**
   * The input order here is teamCode, fqFlowName, taskName, userName, which matches pullForTeam
   * rather than nextInline, where userName comes first.
   */
  protected def nextInlineForTeamCode(input:NextInlineForTeamCommand.Input):NextInlineForTeamCommand.Output = {
    NextInlineForTeamCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def nextInlineForTeamIfPrePassCode(input:NextInlineForTeamCommand.Input):Option[NextInlineForTeamCommand.Output] = {
    NextInlineForTeamCommand.executeIfPrePass(input, domainLogicRef)
  }

  protected def proceedCode(input:ProceedCommand.Input):ProceedCommand.Output = {
    ProceedCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def proceedIfPrePassCode(input:ProceedCommand.Input):Option[ProceedCommand.Output] = {
    ProceedCommand.executeIfPrePass(input, domainLogicRef)
  }


  /**
   * stall and release take a flow name, a task name and an optional netName. The trait's public
   * forms default netName to None, so None is a normal value here.
   */
  protected def stallCode(input:StallCommand.Input):StallCommand.Output = {
    StallCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def stallIfPrePassCode(input:StallCommand.Input):Option[StallCommand.Output] = {
    StallCommand.executeIfPrePass(input, domainLogicRef)
  }

  protected def releaseCode(input:ReleaseCommand.Input):ReleaseCommand.Output = {
    ReleaseCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def releaseIfPrePassCode(input:ReleaseCommand.Input):Option[ReleaseCommand.Output] = {
    ReleaseCommand.executeIfPrePass(input, domainLogicRef)
  }
  /**
   * Works on a single taskId, whereas releaseCode above is addressed by flow name, task name and
   * optional netName.
   */
  protected def releaseOneCode(input:ReleaseOneCommand.Input):ReleaseOneCommand.Output = {
    ReleaseOneCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def releaseOneIfPrePassCode(input:ReleaseOneCommand.Input):Option[ReleaseOneCommand.Output] = {
    ReleaseOneCommand.executeIfPrePass(input, domainLogicRef)
  }

  protected def setChildFlowNetNameCode(input:SetChildFlowNetNameCommand.Input):SetChildFlowNetNameCommand.Output = {
    SetChildFlowNetNameCommand.executeAllTheWay(input, domainLogicRef)
  }
  protected def setChildFlowNetNameIfPrePassCode(input:SetChildFlowNetNameCommand.Input):Option[SetChildFlowNetNameCommand.Output] = {
    SetChildFlowNetNameCommand.executeIfPrePass(input, domainLogicRef)
  }
  /**
   * The counterpart to setChildFlowNetNameCode: it takes the same parent flow and task name but no
   * child name, and is forwarded to its own companion.
   */
  protected def unsetChildFlowNetNameCode(input:UnsetChildFlowNetNameCommand.Input):UnsetChildFlowNetNameCommand.Output = {
    UnsetChildFlowNetNameCommand.executeAllTheWay(input, domainLogicRef)
  }
  /**
   * As with every pre-pass hook, None from executeIfPrePass means the checks passed, and Some
   * carries the Output to return instead. The trait wraps this in Try through
   * unsetChildFlowNetNameIfPrePass.
   */
  protected def unsetChildFlowNetNameIfPrePassCode(input:UnsetChildFlowNetNameCommand.Input):Option[UnsetChildFlowNetNameCommand.Output] = {
    UnsetChildFlowNetNameCommand.executeIfPrePass(input, domainLogicRef)
  }
}
